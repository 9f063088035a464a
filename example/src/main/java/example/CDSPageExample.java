package example;

import com.renritor.model.cds.CDSCalciteProvider;
import com.renritor.model.cds.config.CDSDataSourceExtension;
import com.renritor.ui.cds.editor.CDSConnectionPage;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;

import stubs.data.InMemoryDatabase;

/**
 * Plays the host's part for the federated-database page: registers the federated-database
 * driver, makes a project with two connections to in-memory databases (the first already added to
 * the federated database) and opens the connection page of the federated database in a window.
 * Closing the window saves the page and prints the configuration it saved.
 */
public class CDSPageExample {

    public static final DBPDriver FEDERATED_DRIVER = new DBPDriver("cds.calcite", "cds-calcite", "Federated database",
        "Joins the schemas of other connections into one database", Map.of("cds-provider", CDSCalciteProvider.PROVIDER_ID));

    /** A project and the federated database's connection in it. */
    public record FederatedProject(RCPProject project, DBPDataSourceContainer federatedDatabase) {
    }

    /** A project with two in-memory databases, each with a schema and tables, and a federated database. */
    public static FederatedProject createProject() {
        DataSourceProviderRegistry.getInstance().registerDriver(FEDERATED_DRIVER);
        DBPDriver memory = new DBPDriver("memory", "memory", "In-memory database", "Tables kept in memory", Map.of());
        DataSourceRegistry registry = new DataSourceRegistry();
        registry.addDataSource(new DataSourceDescriptor("sales-db", "Sales", memory,
            InMemoryDatabase.of("Sales", Map.of("sales", List.of("orders", "customers")))));
        registry.addDataSource(new DataSourceDescriptor("stock-db", "Stock", memory,
            InMemoryDatabase.of("Stock", Map.of("stock", List.of("items", "warehouses")))));
        DataSourceDescriptor federated = new DataSourceDescriptor("federated-db", "Federated", FEDERATED_DRIVER, null);
        registry.addDataSource(federated);
        return new FederatedProject(new RCPProject("General", registry), federated);
    }

    /** The site the host's connection dialog gives its pages, for editing the federated database. */
    public static IDataSourceConnectionEditorSite createSite(FederatedProject project) {
        return new IDataSourceConnectionEditorSite() {
            @Override
            public DBPDriver getDriver() {
                return project.federatedDatabase().getDriver();
            }

            @Override
            public RCPProject getProject() {
                return project.project();
            }

            @Override
            public DBPDataSourceRegistry getDataSourceRegistry() {
                return project.project().getDataSourceRegistry();
            }

            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return project.federatedDatabase();
            }
        };
    }

    public static void main(String[] args) {
        FederatedProject project = createProject();
        CDSDataSourceExtension configuration = new CDSDataSourceExtension();
        configuration.addDataSource("sales-db");
        configuration.write(project.federatedDatabase());

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Federated database");
        shell.setLayout(new FillLayout());
        CDSConnectionPage page = new CDSConnectionPage();
        page.setSite(createSite(project));
        page.createControl(shell);
        page.loadSettings();
        page.activateEditor();
        shell.setSize(700, 450);
        shell.open();
        shell.addListener(SWT.Close, event -> page.saveSettings(project.federatedDatabase()));
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        System.out.println("Saved configuration: " + project.federatedDatabase().getConnectionConfiguration()
            .getProviderProperty(CDSDataSourceExtension.CONFIGURATION_PROPERTY));
    }
}
